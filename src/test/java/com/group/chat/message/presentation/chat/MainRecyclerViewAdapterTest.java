package com.group.chat.message.presentation.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.group.chat.message.R;
import com.group.chat.message.domain.entities.TileModel;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainRecyclerViewAdapterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /** The presenter side of the strip: the given tiles, and a record of what the strip asks. */
    TileDataSource source(List<TileModel> tiles) {
        return (TileDataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{TileDataSource.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    switch (method.getName()) {
                        case "getTileCount": return tiles.size();
                        case "getTile": return tiles.get((Integer) args[0]);
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    static TileModel tile(String json) {
        return new Gson().fromJson(json, TileModel.class);
    }

    /** The strip row of the first tile, bound as the list binds it. */
    View row(TileDataSource source) {
        MainRecyclerViewAdapter adapter = new MainRecyclerViewAdapter(activity, source);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        return holder.itemView;
    }

    Intent tap(String json) {
        calls.clear();
        row(source(List.of(tile(json)))).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tappingATilePerformsItsAction() {
        Intent open = tap("{'source':'ub_website','title':'Example','href':'https://example.com/a'}");
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/a", open.getDataString());

        Intent dial = tap("{'source':'ub_phone','title':'Call','href':'+12025550101'}");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+12025550101", dial.getData().getSchemeSpecificPart());

        Intent mail = tap("{'source':'ub_email','title':'Mail','href':'ann@example.com'}");
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("ann@example.com", send.getData().getSchemeSpecificPart());

        Intent event = tap("{'source':'calendar','event':'Lunch','location':'Cafe','eventStartTime':1000,'eventEndTime':2000}");
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Lunch", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Cafe", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(1000, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        tap("{'source':'copy_code','title':'Copy code','href':'482913'}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("482913", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap("{'source':'share_contact','contactName':'Ann'}");
        assertEquals("shareContact Ann", calls.get(calls.size() - 1));
    }

    @Test
    public void eachSourceGetsItsLayout() {
        View row = row(source(List.of(tile("{'source':'googlemaps','title':'Blue Bottle','img':''}"))));
        assertEquals("Blue Bottle", ((TextView) row.findViewById(R.id.tileSubTitle)).getText().toString());
        assertEquals("GOOGLE MAPS", ((TextView) row.findViewById(R.id.tileDescription)).getText().toString());
        row = row(source(List.of(tile("{'source':'share_contact','contactName':'Ann'}"))));
        assertEquals("Share Ann's contact", ((TextView) row.findViewById(R.id.tileTitle)).getText().toString());
    }
}
