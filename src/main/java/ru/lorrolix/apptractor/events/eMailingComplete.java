/*
 * Reports whether a mailing finished and, in the two-argument form, its response text. Otherwise
 * response is null.
 */
package ru.lorrolix.apptractor.events;

public class eMailingComplete {
    public boolean isSuccess = false;
    public String response;

    public eMailingComplete(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public eMailingComplete(boolean isSuccess,String response) {
        this.isSuccess = isSuccess;
        this.response = response;
    }
}
