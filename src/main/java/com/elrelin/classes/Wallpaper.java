/*
 * An immutable value object: the constructor sets all fourteen fields and nothing changes them
 * afterwards. Only some fields have getters. The others travel with the object through
 * serialization but cannot be read outside this class.
 */
package com.elrelin.classes;

import java.io.Serializable;

/**
 * One wallpaper as the server lists it. Serializable, since the list travels in an Intent.
 */
public class Wallpaper implements Serializable
{
    private int Id;
    /**
     * The view count as it was when the list was fetched. The detail screen shows this copy while
     * the server's own count moves on separately.
     */
    private int Vcount;
    private String Name;
    private String Url;
    /**
     * Six separate keyword slots rather than a list, so callers read them one getter at a time.
     */
    private String Key1, Key2, Key3, Key4, Key5, Key6;
    private String Type;
    private String CreatedDateTime;
    private boolean IsActive;
    private boolean IsDeleted;

    public Wallpaper(int id, int vcount, String name, String url, String key1, String key2, String key3,
                     String key4, String key5, String key6, String type, String createdDateTime,
                     boolean isActive, boolean isDeleted)
    {
        Id = id;
        Vcount = vcount;
        Name = name;
        Url = url;
        Key1 = key1;
        Key2 = key2;
        Key3 = key3;
        Key4 = key4;
        Key5 = key5;
        Key6 = key6;
        Type = type;
        CreatedDateTime = createdDateTime;
        IsActive = isActive;
        IsDeleted = isDeleted;
    }

    public int getId()
    {
        return Id;
    }

    public int getVcount()
    {
        return Vcount;
    }

    public String getUrl()
    {
        return Url;
    }

    public String getKey1()
    {
        return Key1;
    }

    public String getKey2()
    {
        return Key2;
    }

    public String getKey3()
    {
        return Key3;
    }

    public String getKey4()
    {
        return Key4;
    }

    public String getKey5()
    {
        return Key5;
    }

    public String getKey6()
    {
        return Key6;
    }
}
