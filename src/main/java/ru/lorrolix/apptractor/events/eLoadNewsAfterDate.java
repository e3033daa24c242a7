/*
 * Carries the result of loading news newer than a date: a success flag and the fetched list.
 */
package ru.lorrolix.apptractor.events;

import java.util.ArrayList;

import ru.lorrolix.apptractor.data.models.News;

public class eLoadNewsAfterDate {
    public boolean isSuccess = false;
    public ArrayList<News> list;

    /**
     * In the failure form, list stays null, so readers should check isSuccess before touching it.
     */
    public eLoadNewsAfterDate(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public eLoadNewsAfterDate(boolean isSuccess, ArrayList<News> updateList) {
        this.isSuccess = isSuccess;
        this.list = updateList;
    }
}
