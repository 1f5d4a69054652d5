package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A question of the Army-of-Categories games: a title (a category or an English word), the id the wrong
 * choices are filtered by, the criteria shown (categories or languages), the three right answers and the
 * distractors mixed in with them.
 */
public class Question3 {
    private String title;
    private int filterKey;
    private ArrayList<Choice> criteria;
    private ArrayList<Choice> answers;
    private ArrayList<Choice> distractors;

    public String getTitle() {
        return title;
    }

    /**
     * setLanguageName sets the title, which may be a category or an English word.
     */
    public void setLanguageName(String title) {
        this.title = title;
    }

    public int getFilterKey() {
        return filterKey;
    }

    /**
     * setLanguageId sets filterKey.
     */
    public void setLanguageId(int filterKey) {
        this.filterKey = filterKey;
    }

    public ArrayList<Choice> getCriteria() {
        return criteria;
    }

    /**
     * setOptions fills criteria and setExtras fills distractors. Each list stays null until its
     * setter is called.
     */
    public void setOptions(ArrayList<Choice> criteria) {
        this.criteria = criteria;
    }

    public ArrayList<Choice> getAnswers() {
        return answers;
    }

    public void setAnswers(ArrayList<Choice> answers) {
        this.answers = answers;
    }

    public ArrayList<Choice> getDistractors() {
        return distractors;
    }

    public void setExtras(ArrayList<Choice> distractors) {
        this.distractors = distractors;
    }
}
