/*
 * Stand-in for the onboarding library's page (not served by any registry): a title, a description
 * and an image, with their colours and text sizes. Members as SplashScreen calls them.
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
    public void c(int colorRes) {
        backgroundColorRes = colorRes;
    }

    /** Title colour resource. */
    public void a(int colorRes) {
        titleColorRes = colorRes;
    }

    /** Description colour resource. */
    public void b(int colorRes) {
        descriptionColorRes = colorRes;
    }

    /** Title text size in pixels. */
    public void a(float size) {
        titleTextSize = size;
    }

    /** Description text size in pixels. */
    public void b(float size) {
        descriptionTextSize = size;
    }
}
