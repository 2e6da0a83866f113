package com.mellevel.www.mellevel;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void offersTheBundledCitiesAndRefusesDigits() {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        AutoCompleteTextView ville = index.findViewById(R.id.autoCompleteCountry);

        ListAdapter suggestions = ville.getAdapter();
        assertEquals(4, suggestions.getCount());
        assertEquals("Lyon", suggestions.getItem(0).toString());

        ville.setText("Lyon 2");
        ville.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Les chiffres ne sont pas autorisés", ShadowToast.getTextOfLatestToast());
    }
}
