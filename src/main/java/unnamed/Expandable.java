/*
 * Reports a row's expanded and selected state and its view.
 */
package unnamed;

import android.view.View;

public interface Expandable {
  boolean isExpanded();
  View getView();
  boolean isSelected();
}
