/*
 * Holds one item with an id, title, content, an optional list of QuizModel entries, quiz and
 * multiple-choice flags, and two long fields, cancelon and workingon. It also keeps a local read
 * flag that starts false. All fields are private and reached only through getters and setters,
 * which copy in or hand out values and references without checks.
 */
package kz.valtavan.aparupassenger.model;

import java.util.List;

public class FeedCheckUpModel
{
    private Integer adsid;
    /**
     * Primitive long, like workingon, so an unset value reads as 0 rather than null, unlike the
     * boxed fields.
     */
    private long cancelon;
    private String content;
    private Boolean hasmultiplechoice;
    private Boolean isquiz;
    private List<QuizModel> quizzes;
    private String title;
    private long workingon;
    /**
     * Exposed as getRead and setRead rather than under its field name, and setRead accepts null,
     * replacing the false default.
     */
    private Boolean isRead = false;

    public Integer getAdsid() {
        return adsid;
    }

    public long getCancelon() {
        return cancelon;
    }

    public String getContent() {
        return content;
    }

    public Boolean getHasmultiplechoice() {
        return hasmultiplechoice;
    }

    public Boolean getIsquiz() {
        return isquiz;
    }

    public List<QuizModel> getQuizzes() {
        return quizzes;
    }

    public Boolean getRead() {
        return isRead;
    }

    public String getTitle() {
        return title;
    }

    public long getWorkingon() {
        return workingon;
    }

    public void setAdsid(Integer adsid) {
        this.adsid = adsid;
    }

    public void setCancelon(long cancelon) {
        this.cancelon = cancelon;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasmultiplechoice(Boolean hasmultiplechoice) {
        this.hasmultiplechoice = hasmultiplechoice;
    }

    public void setIsquiz(Boolean isquiz) {
        this.isquiz = isquiz;
    }

    public void setQuizzes(List<QuizModel> quizzes) {
        this.quizzes = quizzes;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkingon(long workingon) {
        this.workingon = workingon;
    }
}
