/*
 * Gson model of one FAQ category: its code, its description, and the question-and-answer pairs
 * parsed from the "Questions" array.
 */
package com.priberia.buzz_car.entities;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Faq extends BaseObject {
    @Expose
    @SerializedName("Category")
    private String category;
    @Expose
    @SerializedName("CategoryDesc")
    private String categoryDesc;
    @Expose
    @SerializedName("Questions")
    private List<Question> questions;

    public String getCategory() { return category; }

    /**
     * Inner, non-static class that Gson fills from each element of Questions.
     */
    public class Question {
        @Expose
        @SerializedName("answer")
        private String answer;
        @Expose
        @SerializedName("question")
        private String question;

        public String getAnswer() { return answer; }

        public String getQuestion() { return question; }
    }

    public String getCategoryDescription() { return categoryDesc; }

    /**
     * Returns a raw List whose elements are Question objects, so callers must cast them.
     */
    public List getQuestions() { return questions; }
}
