/*
 * Feeds file-presentation frames to CalvofenDispatcher and checks two things: the state
 * FilePresentationService keeps for the current presentation, and the events it announces, which
 * the Posted recorder captures. The frames run conversion, start, page update and stop in that
 * order, and the announced classes must follow the same order.
 */
package com.calvofen.sdk.services;

import static com.calvofen.CalvofenRule.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvofen.CalvofenRule;
import com.calvofen.CalvofenSDK;
import com.calvofen.sdk.json.Event;
import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.file.FilePresentation;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilePresentationServiceTest {
    private final CalvofenRule.Posted posted = new CalvofenRule.Posted();
    @Rule
    public final CalvofenRule rule = new CalvofenRule(posted);

    @Test
    public void socketEventsAreKeptAndAnnounced() {
        FilePresentationService files = CalvofenSDK.filePresentation();
        // The socket type FileConvertedEvent is announced as the FileConverted class, as the final
        // assertion shows.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "FileConvertedEvent", "key", "f1", "url", "https://cdn/f1"));
        // Starting keeps the state STARTED together with the url and page from the frame.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "FilePresentationStarted", "key", "f1", "url", "https://cdn/f1", "page", 2));
        FilePresentation presentation = files.getCurrentPresentation();
        assertEquals(PresentationState.STARTED, presentation.state);
        assertEquals("https://cdn/f1", presentation.url);
        assertEquals(2, presentation.page);

        // An update carrying only key and page moves the page from 2 to 5; the stop frame then
        // clears the current presentation to null.
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "FilePresentationUpdated", "key", "f1", "page", 5));
        assertEquals(5, files.getCurrentPresentation().page);
        CalvofenDispatcher.dispatch("SOCKET_TEXT", json("type", "FilePresentationStopped", "key", "f1"));
        assertNull(files.getCurrentPresentation());

        // Announced events are compared by concrete class, in posting order.
        List<Class<?>> announced = posted.of(Event.class).stream().map(Object::getClass).collect(Collectors.toList());
        assertEquals(List.of(FileConverted.class, FilePresentationStarted.class, FilePresentationUpdated.class,
                FilePresentationStopped.class), announced);
    }
}
