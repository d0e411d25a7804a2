/*
 * Stand-in for the onboarding library's page (not served by any registry): a title, a description
 * and an image, with their colours and text sizes.
 */
package com.onboarder;

public class OnboarderPage {
    final String title;
    final String description;
    final int imageRes;
    int backgroundColorRes;
    int titleColorRes;
    int descriptionColorRes;
    float titleTextSize;
    float descriptionTextSize;

    public OnboarderPage(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }

    /** Background colour resource. */
    public void setBackgroundColor(int colorRes) {
        backgroundColorRes = colorRes;
    }

    /** Title colour resource. */
    public void setTitleColor(int colorRes) {
        titleColorRes = colorRes;
    }

    /** Description colour resource. */
    public void setDescriptionColor(int colorRes) {
        descriptionColorRes = colorRes;
    }

    /** Title text size in pixels. */
    public void setTitleTextSize(float size) {
        titleTextSize = size;
    }

    /** Description text size in pixels. */
    public void setDescriptionTextSize(float size) {
        descriptionTextSize = size;
    }
}
