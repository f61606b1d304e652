/*
 * Holds one tag as Gson reads it from server JSON, exposed only through getters. WallpaperBean
 * joins the ids and names of a tag list into its comma strings.
 */
package com.torvetec.module.common.base.model.bean;

import com.torvetec.module.common.base.model.remote.net.bean.IGsonBean;

import java.io.Serializable;

public class TagBean implements IGsonBean, Serializable {
    private int id;
    private String name;
    private String pic;
    private String description;
    private CountBean count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getDescription() {
        return description;
    }

    public CountBean getCount() {
        return count;
    }
}
