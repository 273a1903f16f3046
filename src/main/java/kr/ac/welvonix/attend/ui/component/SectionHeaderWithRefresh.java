package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

/* 새로고침 버튼이 있는 섹션 헤더 */
public class SectionHeaderWithRefresh extends SectionHeader implements View.OnClickListener
{
    /**
     * Set in setupView during the super constructor and left without an initializer so the value
     * survives. It is the same view as the inherited titleView, so setTitle and getTitleView work.
     */
    protected TextView title;
    protected ImageButton refreshButton;

    private RefreshListener listener;


    public interface RefreshListener
    {
        void onRefresh();
    }


    public SectionHeaderWithRefresh(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    @Override
    protected void setupView(Context context, String titleText)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.section_header_with_refresh, this);

        title = titleView = findViewById(R.id.SECTION_HEADER_TITLE);
        refreshButton = findViewById(R.id.SECTION_HEADER_REFRESH);

        if (titleText != null)
        {
            title.setText(titleText);
        }

        refreshButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view)
    {
        // listener is not null-checked, so setEventListener must be called before the button can
        // be pressed.
        if (view.getId() == R.id.SECTION_HEADER_REFRESH)
        {
            listener.onRefresh();
        }
    }


    public void setEventListener(RefreshListener listener)
    {
        this.listener = listener;
    }
}
