/*
 * Keeps the state of file presentations from the server's events in the inherited presentations
 * collection and re-posts each event on the event bus. A start adds or refreshes an entry, an
 * update changes its page, and a stop marks it stopped and removes it. Readers get a clone of the
 * first presentation not stopped.
 */
package com.calvofen.sdk.services;

import com.calvofen.sdk.json.FileConverted;
import com.calvofen.sdk.json.FilePresentationStarted;
import com.calvofen.sdk.json.FilePresentationStopped;
import com.calvofen.sdk.json.FilePresentationUpdated;
import com.calvofen.sdk.services.abstracts.AbstractPresentationService;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;
import com.calvofen.sdk.services.presentation.PresentationState;
import com.calvofen.sdk.services.presentation.file.FilePresentation;

import javax.annotation.Nullable;

/**
 * The file presented to the conference, kept from the server's events and announced on the event bus.
 */
public class FilePresentationService extends AbstractPresentationService<Object, FilePresentation> {

    @SuppressWarnings("unchecked")
    public FilePresentationService(SdkEnvironmentHolder holder) {
        super(holder, ServiceProviderHolder.DEFAULT);

        registerEventBus();
    }

    /** A file is ready to be presented. */
    void onInternalServiceEvent(FileConverted event) {
        getEventBus().post(event);
    }

    void onInternalServiceEvent(FilePresentationStarted event) {
        // Finds the entry for the key or makes a fresh one, then fills in url, page and the
        // started state.
        FilePresentation information = getPresentationInformation(event.key);

        information.url = event.url;
        information.page = event.page;
        information.state = PresentationState.STARTED;
        // The contains check keeps a repeated start for a held entry from adding it a second time.
        if (!presentations.contains(information)) presentations.add(information);

        getEventBus().post(event);
    }

    void onInternalServiceEvent(FilePresentationUpdated event) {
        getPresentationInformation(event.key).page = event.page;

        getEventBus().post(event);
    }

    void onInternalServiceEvent(FilePresentationStopped event) {
        FilePresentation information = getPresentationInformation(event.key);

        // State is set to STOP before removal, and the event is re-posted after the collection is
        // updated.
        information.state = PresentationState.STOP;
        presentations.remove(information);

        getEventBus().post(event);
    }

    @Nullable
    public FilePresentation getCurrentPresentation() {
        for (FilePresentation presentation : presentations) {
            if (!PresentationState.STOP.equals(presentation.state)) {
                // Returns a clone of the first entry not in STOP rather than the held object, or
                // null when every entry is stopped or none exist.
                return presentation.clone();
            }
        }
        return null;
    }

    private FilePresentation getPresentationInformation(String key) {
        for (FilePresentation presentation : presentations) {
            if (key.equals(presentation.key)) {
                return presentation;
            }
        }

        // An unknown key yields a new presentation with an empty second argument. It is not added
        // here; only the started handler adds entries.
        return new FilePresentation(key, "");
    }
}
