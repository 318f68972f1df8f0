/*
 * Shows quiz answers as checkboxes and records the choice in InterviewActivity.selectedAnswers, a
 * shared list of 0/1 flags indexed by answer position. A tap updates those flags in single-choice
 * or multiple-choice mode. It then walks listLayout's children and sets each checkbox from the
 * flag at the same index. The children of listLayout and the entries of selectedAnswers must
 * therefore line up one to one with quizItems.
 */
package app.driver;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.driver.InterviewActivity;
import kz.valtavan.aparupassenger.model.QuizModel;

public class InterviewAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Per instance, so each adapter keeps its own inflater and releases it with the adapter.
     */
    public LayoutInflater inflater = null;
    public List<QuizModel> quizItems;
    /**
     * Fixed at construction; decides whether a tap clears the other answers or toggles only the
     * tapped one.
     */
    public boolean multipleChoice;
    public int selectedCount = 0;
    /**
     * Layout whose child at index i holds, inside an llItem view, the checkbox for answer i; the
     * click handler re-syncs every one of them from selectedAnswers.
     */
    private LinearLayout listLayout;

    public InterviewAdapter(Activity a, List<QuizModel> quizItems, boolean multipleChoice, LinearLayout listLayout) {
        activity = a;
        this.quizItems = quizItems;
        this.multipleChoice = multipleChoice;
        this.listLayout = listLayout;

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return quizItems.size();
    }

    @Override
    public Object getItem(int position) {
        return quizItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(convertView == null)
            vi = inflater.inflate(R.layout.interview_item, null);

        CheckBox answerCheckBox = vi.findViewById(R.id.checkBox6);
        // The position is stored as a string in the checkbox tag on every bind, so a recycled
        // row's tag always names the answer that row currently shows.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("position", "" + position);
        answerCheckBox.setTag(map);
        answerCheckBox.setText(quizItems.get(position).getContent());
        answerCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = Integer.parseInt(((HashMap<String, String>) v.getTag()).get("position"));
                // With multipleChoice false, the tapped answer becomes the only 1. With it true,
                // only the tapped entry toggles. selectedAnswers needs an entry for every
                // position.
                if(!multipleChoice) {
                    for (int i = 0; i < InterviewActivity.selectedAnswers.size(); i++)
                        if (i != pos)
                            InterviewActivity.selectedAnswers.set(i, 0);
                        else InterviewActivity.selectedAnswers.set(i, 1);
                } else {
                    // In multiple-choice mode a 0 becomes 1 and any other value becomes 0.
                    if(InterviewActivity.selectedAnswers.get(pos) == 0)
                        InterviewActivity.selectedAnswers.set(pos, 1);
                    else InterviewActivity.selectedAnswers.set(pos, 0);
                }

                // Checkboxes are set from the flags instead of keeping their own toggle state. In
                // single-choice mode, tapping answer 1 after answer 0 leaves the flags at [0, 1,
                // 0], so only the second box stays checked.
                for (int i = 0; i < listLayout.getChildCount(); i++) {
                    LinearLayout itemChild = listLayout.getChildAt(i).findViewById(R.id.llItem);
                    CheckBox itemCheckBox = itemChild.findViewById(R.id.checkBox6);
                    itemCheckBox.setChecked(InterviewActivity.selectedAnswers.get(i) == 1);
                }

                // Rebinds the adapter's rows; getView never sets the checked state, which comes
                // only from the loop above.
                notifyDataSetChanged();
            }
        });
        return vi;
    }
}
