package app.util;

/**
 * One page of a tutorial section. An opening step greets the user: its title is a format that
 * takes the user's name.
 */
public class TutorialStep {

    private final String title;
    private final String subtitle;
    private final String description;
    private final boolean opening;
    private final int imageResource;

    public TutorialStep(String title, String subtitle, String description, boolean opening, int imageResource) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.opening = opening;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOpening() {
        return opening;
    }

    public int getImageResource() {
        return imageResource;
    }
}
