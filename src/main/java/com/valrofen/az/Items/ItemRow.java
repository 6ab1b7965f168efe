/*
 * Holds an item's code, name, quantity and price as text, plus a selection flag that starts false.
 */
package com.valrofen.az.Items;

public class ItemRow {

    String _itM_CD;
    String _itmNm;
    String _Qty;
    String _PRC;
    String _PKNM;
    String _UCST;
    String _DISC1;
    String _LSTPRC;
    String _BAL;
    String _DMG_BAL;
    String _BAL_RAT;
    boolean isSelected =false;

    /**
     * Fills only four of the string fields; _PKNM, _UCST, _DISC1, _LSTPRC, _BAL, _DMG_BAL and
     * _BAL_RAT keep null after construction.
     */
    public ItemRow(String _itM_CD, String _itmNm, String _Qty,  String _PRC) {

        this._itM_CD = _itM_CD;
        this._itmNm = _itmNm;
        this._Qty = _Qty;
        this._PRC = _PRC;
    }

    public String getitM_CD() {
        return _itM_CD;
    }


    public String getitmNm() {
        return _itmNm;
    }

    public String getPrice() {
        return _PRC;
    }

    public String getQty() {
        return _Qty;
    }



    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    public boolean isSelected() {
        return isSelected;
    }
}
