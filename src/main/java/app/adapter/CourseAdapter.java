/*
 * Binds Exam items into score list rows through the ItemAdapter base, which supplies inflater,
 * context, getItem and flag. Each bind fills the title, start and end times and the joined student
 * names. It wires the join button to a confirmation dialog and sets button and status visibility
 * from the exam's status code. A confirmed join sends a WorkDetailRequest for that exam through
 * flag.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.model.Exam;
import app.net.request.WorkDetailRequest;
import app.util.ConfirmDialog;

import app.ui.BaseFragment;

import com.selnovia.teacher.R;

import v.listview.adapter.ItemAdapter;
import v.listview.adapter.ItemViewHolder;

import java.util.List;

public class CourseAdapter extends ItemAdapter<Exam,BaseFragment,CourseAdapter.CourseHolder>{

    public CourseAdapter(Context context, List data, BaseFragment fragment) {
        super(context, data, fragment);
    }

    @Override
    public CourseHolder createViewHolder(View itemView) {
        return new CourseHolder(itemView);
    }

    @Override
    public View createView(int type) {
        return inflater.inflate(R.layout.list_item_score,null);
    }

    @Override
    public void bindViewHolder(CourseHolder holder, int position) {

        final Exam course=getItem(position);

        holder.titleText.setText(course.getName());
        holder.startText.setText(course.getStartTime());
        holder.endText.setText(course.getEndTime());
        holder.studentsText.setText(course.getStudentNames());

        // A new listener replaces the old one on every bind, so a recycled row acts on the exam it
        // currently shows.
        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfirmDialog.getInstance().showConfirmMessage(context.getString(R.string.tips_confirm), context.getString(R.string.str_join_course_values, course.getName()), context, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(boolean confirmed) {
                        if(confirmed){
                            flag.sendRequest(new WorkDetailRequest(course),null,0);
                        }
                    }
                },true);
            }
        });

        // Status table: 0 shows only the button; 1 shows neither; 2 shows only the status, with
        // the published label; 3 shows both, with the ended label. Any other value hides the
        // button and shows the status view without setting its text here, so the view keeps
        // whatever text the row last displayed.
        holder.joinButton.setVisibility(course.getStatus()==0 || course.getStatus()==3 ? View.VISIBLE : View.GONE);
        holder.statusView.setVisibility(course.getStatus()==0 || course.getStatus() == 1 ?  View.GONE : View.VISIBLE);
        switch (course.getStatus()){
            case 2:
                holder.statusView.setText(R.string.label_has_publish);
                break;
            case 3:
                holder.statusView.setText(R.string.label_has_end);
                break;
        }


    }


    public class CourseHolder extends ItemViewHolder{


        Button joinButton;
        TextView statusView;
        TextView titleText;
        TextView startText;
        TextView endText;
        TextView studentsText;

        public CourseHolder(View view) {
            super(view);
            joinButton=(Button)view.findViewById(R.id.check_box);
            statusView=(TextView)view.findViewById(R.id.status_view);
            titleText=(TextView)view.findViewById(R.id.title_view);
            startText=(TextView)view.findViewById(R.id.start_view);
            endText=(TextView)view.findViewById(R.id.end_view);
            studentsText=(TextView)view.findViewById(R.id.student_view);

        }
    }
}
