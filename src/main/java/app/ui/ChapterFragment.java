/*
 * Shows chapters in an expandable list. initView binds a ChapterAdapter to an empty list and sends
 * a SubjectListRequest. onSuccess then replaces the list with the response's getLevel1s and hands
 * it to the adapter.
 */
package app.ui;

import android.os.Bundle;
import android.widget.ExpandableListView;

import app.adapter.ChapterAdapter;
import app.model.Chapter;
import app.net.protocol.Request;
import app.net.request.SubjectListRequest;

import com.selnovia.teacher.R;

import java.util.ArrayList;
import java.util.List;

public class ChapterFragment extends BaseFragment {

    ExpandableListView listView;

    List<Chapter>chapters=new ArrayList<>();

    ChapterAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.score_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        adapter=new ChapterAdapter(chapters,getActivity());

        listView=(ExpandableListView)getView().findViewById(R.id.list_layout);
        listView.setAdapter(adapter);
        // Passing null removes the list's built-in group arrow; the adapter draws its own up and
        // down icon instead.
        listView.setGroupIndicator(null);


        sendRequest(new SubjectListRequest(),null,0);
    }

    @Override
    public void onSuccess(Request protocol) {

        super.onSuccess(protocol);


        this.chapters=((SubjectListRequest)protocol).getLevel1s();

        adapter.updateChapters(chapters);
    }

    @Override
    public void onFailed(Request protocol, Throwable e) {
        super.onFailed(protocol, e);
    }
}
