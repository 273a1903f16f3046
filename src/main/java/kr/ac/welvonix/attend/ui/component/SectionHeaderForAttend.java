/*
 * A section header that adds a time label and left and right arrow buttons to the base title.
 * setupView inflates its own layout in place of the base one, and arrow clicks are routed by view
 * id to an AttendEventListener.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

/* 출석화면 섹션 헤더 : 좌우 화살표와 시간 표시 */
public class SectionHeaderForAttend extends SectionHeader implements View.OnClickListener
{
    /**
     * Assigned in setupView during the superclass constructor. These fields have no initializers,
     * and adding one would reset them after setupView ran.
     */
    private TextView timeView;

    private AttendEventListener listener;


    public interface AttendEventListener
    {
        void onRightArrowClick();


        void onLeftArrowClick();
    }

    private ImageButton leftArrow;
    private ImageButton rightArrow;


    public SectionHeaderForAttend(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }


    /**
     * Must assign titleView itself, because the base setupView is not called.
     */
    @Override
    protected void setupView(Context context, String title)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.section_header_for_attend, this);

        titleView = findViewById(R.id.SECTION_HEADER_TITLE);
        timeView = findViewById(R.id.SECTION_HEADER_TIME);

        leftArrow = findViewById(R.id.SECTION_HEADER_ARROW_LEFT);
        rightArrow = findViewById(R.id.SECTION_HEADER_ARROW_RIGHT);

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        if (title != null)
        {
            titleView.setText(title);
        }
    }


    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // Clicks before a listener is set are ignored.
        if (listener != null)
        {
            if (id == R.id.SECTION_HEADER_ARROW_LEFT)
            {
                listener.onLeftArrowClick();
            }
            else if (id == R.id.SECTION_HEADER_ARROW_RIGHT)
            {
                listener.onRightArrowClick();
            }
        }
    }


    public void setEventListener(AttendEventListener listener)
    {
        this.listener = listener;
    }


    /**
     * Shows text in the time label next to the title.
     */
    public void setTime(String time)
    {
        timeView.setText(time);
    }
}
