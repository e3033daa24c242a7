/*
 * Carries only whether loading the latest news succeeded; isSuccess starts false.
 */
package ru.lorrolix.apptractor.events;

public class eLoadLastNews {
    public boolean isSuccess = false;

    public eLoadLastNews(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
