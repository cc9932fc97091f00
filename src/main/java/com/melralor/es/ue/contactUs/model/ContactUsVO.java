package com.melralor.es.ue.contactUs.model;

import java.io.Serializable;

/**
 * One contact row. level is the adapter's view type: 0 section header, 1 item (phone, e-mail,
 * ticket or icon), 2 plain text.
 */
public class ContactUsVO implements Serializable {

    private static final long serialVersionUID = 3288759375638943287L;

    private String name;
    private String type;
    private String img;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
