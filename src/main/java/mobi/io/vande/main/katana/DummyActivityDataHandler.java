/*
 * A ProgressCounter that holds its DummyActivity and adds no behaviour of its own.
 */
package mobi.io.vande.main.katana;

import mobi.io.vande.data.feed.ProgressCounter;

final class DummyActivityDataHandler extends ProgressCounter {
    final DummyActivity activity;

    DummyActivityDataHandler(DummyActivity activity) {
        this.activity = activity;
    }
}
