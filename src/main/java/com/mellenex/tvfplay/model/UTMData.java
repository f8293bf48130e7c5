/*
 * Plain mutable holder for six UTM values; each String stays null until its setter runs, and the
 * getters return exactly what was stored.
 */
package com.mellenex.tvfplay.model;

public class UTMData {
 /**
  * The fields are package-private, so code in this package can read or write them without the
  * accessors.
  */
 String utmSource;
 String utmMedium;
 String utmName;
 String utmTerm;
 String utmCampaign;
 String utmContent;


 public UTMData() {

 }

 public String getUtmCampaign() {
  return utmCampaign;
 }

 public String getUtmContent() {
  return utmContent;
 }

 public String getUtmMedium() {
  return utmMedium;
 }

 public String getUtmName() {
  return utmName;
 }

 public String getUtmSource() {
  return utmSource;
 }

 public String getUtmTerm() {
  return utmTerm;
 }

 public void setUtmCampaign(String utmCampaign) {
  this.utmCampaign = utmCampaign;
 }

 public void setUtmContent(String utmContent) {
  this.utmContent = utmContent;
 }

 public void setUtmMedium(String utmMedium) {
  this.utmMedium = utmMedium;
 }

 public void setUtmName(String utmName) {
  this.utmName = utmName;
 }

 public void setUtmSource(String utmSource) {
  this.utmSource = utmSource;
 }

 public void setUtmTerm(String utmTerm) {
  this.utmTerm = utmTerm;
 }
}
