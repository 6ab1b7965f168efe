/*
 * Receives the full item list after a pick; isSelected marks the chosen entry.
 */
package com.valrofen.az.Spinner;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
