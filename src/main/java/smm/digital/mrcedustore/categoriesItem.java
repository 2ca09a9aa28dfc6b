package smm.digital.mrcedustore;

/**
 * One row of MainActivity's category list: its title, how many of its installed apps have an
 * update, and its category id.
 */
public class categoriesItem {
    private String title;
    private int count;
    private int category_id;

    public categoriesItem(String title, int count, int category_id) {
        this.title = title;
        this.count = count;
        this.category_id = category_id;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public int getCategory_id() {
        return category_id;
    }
}
