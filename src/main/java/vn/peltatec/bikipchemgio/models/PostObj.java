/*
 * A plain holder for one post: its id, text, author and liked value, set and read through
 * accessors with no checks, so any null or number passed in is kept as given.
 */
package vn.peltatec.bikipchemgio.models;

/**
 * One post of a category, with its liked flag.
 */
public class PostObj {
    private int id;
    private String content;
    private String author;
    private int liked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }
}
