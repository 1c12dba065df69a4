/*
 * One survey question: an id, its text, a select string and its answer choices. The shuffled flag
 * has no accessor in this class.
 */
package com.daltara.app.model.json.photo;

public class SurveyQuestionPOJO {
    String questionId;
    String text;
    String select;
    AnswerPOJO[] answers;
    boolean shuffled;

    public String getQuestionId() {
        return questionId;
    }

    public String getText() {
        return text;
    }

    public AnswerPOJO[] getAnswers() {
        return answers;
    }

    public String getSelect() {
        return select;
    }
}
