/*
 * Holds one user's id, name, photo, online flag, last-seen text and version as passed to the
 * constructor, and the getters return them unchanged.
 */
package com.valrofen.az.Items;

//class for users
public class Users {
    String _Userid;
    String _Username;
    String _photo;
    int _online;
    String _lastSeen;
    String _Version;
    /**
     * Username comes before Userid here, the reverse of the field order, so callers must pass the
     * name first.
     */
    public Users(String Username,String Userid,String photo,int online,String lastSeen,String version)  {
        this._Userid=Userid;
        this._Username=Username;
        this._photo=photo;
        this._online=online;
        this._lastSeen=lastSeen;
        this._Version=version;
    }

    public int getOnline() {return _online; }
    public String getUserid() {
        return _Userid;
    }
    public String getUsername() {
        return _Username;
    }
    public String getPhoto() {return _photo;    }
    public String getlastSeen() {return _lastSeen;    }
    public String getVersion() {return _Version;    }
}
