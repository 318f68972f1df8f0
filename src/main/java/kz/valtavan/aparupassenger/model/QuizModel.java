/*
 * Pairs a quiz id with its content text. The only constructor takes both values, so there is no
 * no-argument constructor, and either value may be null and replaced later through its setter.
 */
package kz.valtavan.aparupassenger.model;

public class QuizModel {
    private String content;
    private Integer quizid;

    public QuizModel(Integer quizid, String content) {
        this.quizid = quizid;
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    public Integer getQuizid() {
        return this.quizid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setQuizid(Integer quizid) {
        this.quizid = quizid;
    }
}
