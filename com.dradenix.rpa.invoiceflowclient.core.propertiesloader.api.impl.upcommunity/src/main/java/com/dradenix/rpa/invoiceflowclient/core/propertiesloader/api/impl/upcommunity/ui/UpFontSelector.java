/*
 * Chooses the size used by UpFont: 45, 25 or 15 points.
 */
package com.dradenix.rpa.invoiceflowclient.core.propertiesloader.api.impl.upcommunity.ui;

public enum UpFontSelector {
  HEADER, NORMAL, TEXT
}
