/*
 * A section title bar whose text comes from the sectionTitle XML attribute. The constructor reads
 * the attribute and then calls setupView, which subclasses override to inflate their own layout
 * and assign titleView.
 */
package kr.ac.welvonix.attend.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.welvonix.attend.R;

/** 홈화면 Section 제목영역 */
public class SectionHeader extends LinearLayout
{
    protected TextView titleView;


    public SectionHeader(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // A missing attribute leaves the title null, and setupView then keeps the layout's default
        // text.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SectionHeader, 0, 0);

        String title = null;

        try
        {
            title = a.getString(R.styleable.SectionHeader_sectionTitle);
        }
        finally
        {
            a.recycle();
        }

        // Runs inside the constructor, before any subclass field initializers. Overrides must
        // therefore assign titleView and must not rely on subclass fields being initialized.
        setupView(context, title);
    }


    /* section 제목내용 영역 setting */
    protected void setupView(Context context, String title)
    {
        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.section_header, this);

        titleView = findViewById(R.id.SECTION_HEADER_TITLE);

        if (title != null)
        {
            titleView.setText(title);
        }
    }


    /**
     * Returns the view assigned in setupView, including by subclasses.
     */
    public TextView getTitleView()
    {
        return titleView;
    }


    public void setTitle(String title)
    {
        titleView.setText(title);
    }


    public void setTitle(int res)
    {
        titleView.setText(res);
    }
}
