/*
 * A plain holder for one category row: its id, title, description, post count, count of new posts
 * and liked value. It is filled through setters and read through getters with no checks or logic,
 * so any null text or number the loading code passes in is kept exactly as given.
 */
package vn.peltatec.bikipchemgio.models;

/**
 * One row of the category list.
 */
public class CategoryObj {
    private int id;
    private String title;
    private String description;
    private int total;
    private int totalNew;
    private int liked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotalNew() {
        return totalNew;
    }

    public void setTotalNew(int totalNew) {
        this.totalNew = totalNew;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
