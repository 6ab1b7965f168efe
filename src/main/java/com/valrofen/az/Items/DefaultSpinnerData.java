/*
 * Pairs an id string with a display name string, both fixed by the constructor and read through
 * getters.
 */
package com.valrofen.az.Items;

public class DefaultSpinnerData {

    String _Id;
    String _Name;

    public DefaultSpinnerData(String _Id, String _Name) {
        this._Id = _Id;
        this._Name = _Name;
    }

    public String get_Id() {
        return _Id;
    }

    public String get_Name() {
        return _Name;
    }
}
