package com.eltelix.edu.teacher.homework.addpicture;

import java.io.Serializable;

/**
 * A picture to attach: its local path or URL, and the id it gets on the server.
 */
public class ImageItem implements Serializable {
    private String id;
    private String path;

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
