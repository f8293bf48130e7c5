/*
 * Declares an empty class with no properties or methods.
 */
package com.mellenex.tvfplay.model.util

class LandSavedPage
