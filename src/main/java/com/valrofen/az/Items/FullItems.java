/*
 * Holds eight strings for an item, plus a selection flag that starts false. Balance, price and the
 * other values stay as text with no parsing or validation.
 */
package com.valrofen.az.Items;

public class FullItems {

    String _itM_CD;
    String _itmNm;
    String _BAL;
    String _PRC;
    String _PKNM;
    String _PRFT1;
    String _BS_NO;
    String _EXPDT;
    /**
     * isSelected is the only field with a setter, so a list can toggle it in place without
     * rebuilding the item.
     */
    boolean isSelected =false;


    /**
     * Eight string arguments are positional, and the three after _BAL are _PRC, _PKNM and _PRFT1
     * in that order.
     */
    public FullItems(String _itM_CD, String _itmNm, String _BAL,  String _PRC,String _PKNM,String _PRFT1,String _BS_NO,String _EXPDT) {
        this._itM_CD = _itM_CD;
        this._itmNm = _itmNm;
        this._BAL = _BAL;
        this._PRC = _PRC;
        this._PKNM = _PKNM;
        this._PRFT1 = _PRFT1;
        this._BS_NO =_BS_NO;
        this._EXPDT =_EXPDT;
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

    public String getBAL() {
        return _BAL;
    }

    public String getEXPDT() {
        return _EXPDT;
    }

    public String getBS_NO() {
        return _BS_NO;
    }

    public String get_PKNM() { return _PKNM; }

    public String getPRFT1() { return _PRFT1; }


    public void setSelected(boolean selected) {
        isSelected = selected;
    }
    public boolean isSelected() {
        return isSelected;
    }
}
