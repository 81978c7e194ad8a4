/*
 * Checks that the tag detail screen shows the name and description it was started with, and falls
 * back to its layout text when none are given. It also checks that Connect forwards both values to
 * the tag list under the same extra keys.
 */
package com.cydarix.smarttagsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TagDetailTest extends AppTestCase {

    @Test
    public void showsTheTagAndConnectOpensTheTagList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagDetailActivity.class)
                .putExtra("tag_name", "Keys")
                .putExtra("tag_description", "On the blue keyring");
        TagDetailActivity info = start(TagDetailActivity.class, intent);
        assertEquals("Keys", text(info, R.id.tagNameDetail));
        assertEquals("On the blue keyring", text(info, R.id.tagDescriptionDetail));

        info.findViewById(R.id.buttonConnect).performClick();
        Intent list = startNext(info, SmartTagsActivity.class).getIntent();
        assertEquals("Keys", list.getStringExtra("tag_name"));
        assertEquals("On the blue keyring", list.getStringExtra("tag_description"));

        // The up arrow must be enabled, and navigating up must be handled by finishing this
        // screen.
        assertTrue((info.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertTrue(info.onSupportNavigateUp());
        assertTrue(info.isFinishing());
    }

    @Test
    public void withoutExtrasTheLayoutTextsArePassedOn() {
        TagDetailActivity info = start(TagDetailActivity.class, null);
        assertEquals("Smart Tag", text(info, R.id.tagNameDetail));

        info.findViewById(R.id.buttonConnect).performClick();
        Intent list = startNext(info, SmartTagsActivity.class).getIntent();
        // With no extras, the forwarded values are "Smart Tag", the name shown on screen, and "No
        // description".
        assertEquals("Smart Tag", list.getStringExtra("tag_name"));
        assertEquals("No description", list.getStringExtra("tag_description"));
    }
}
