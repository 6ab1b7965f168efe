/*
 * Holds one notification's id, subject, message, sent date and seen flag, set once by the
 * constructor with no setters.
 */
package com.valrofen.az.Items;

import java.io.Serializable;

/**
 * Serializable lets a row be placed in an Intent or Bundle as a whole object.
 */
public class NotificationRow implements Serializable{

    private int _id;
    private String _Subject;
    private String _Message;
    private String _DateSent;
    private  boolean _Seen;

    public NotificationRow(int id, String Subject, String Message, String DateSent, boolean Seen){

        this._id = id;
        this._Subject = Subject;
        this._Message = Message;
        this._DateSent = DateSent;
        this._Seen = Seen;

    }
    public int getId(){
        return  this._id;

    }
    public String getSubject(){
        return  this._Subject;

    }
    public String getMessage(){
        return  this._Message;

    }
    public String getDateSent(){
        return  this._DateSent;

    }
    /**
     * Autoboxes the primitive field into a Boolean, so the result is never null.
     */
    public Boolean getSeen(){
        return  this._Seen;

    }

}
