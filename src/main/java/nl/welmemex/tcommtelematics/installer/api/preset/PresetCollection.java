/*
 * Pairs a list of presets with a request identifier, so that one fetched batch can travel as a
 * FetchResult, grow by appending later batches, and be searched by preset id.
 */
package nl.welmemex.tcommtelematics.installer.api.preset;

import java.util.List;

import nl.welmemex.tcommtelematics.installer.lib.Collection;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import timber.log.Timber;

public class PresetCollection implements FetchResult, Collection {

    private String identifier;
    private List<Preset> collection;

    public PresetCollection( List<Preset> list, String identifier) {
        Timber.d("PresetCollection construct creating first list");
        // The list itself is kept, not copied. It must be non-null and modifiable for
        // addPresetCollection, and later additions also show in the caller's list.
        this.collection = list;
        setIdentifier( identifier );
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier( String identifier ) {
        this.identifier = identifier;
    }

    /**
     * Appends the other batch's presets at the end in their order. Duplicates are not removed; if
     * two presets share an id, getPreset returns the earlier one.
     */
    public void addPresetCollection( PresetCollection later ) {
        Timber.d("Size Before: " + this.collection.size());
        Timber.d("Size Adding: " + later.getPresets().size());
        this.collection.addAll(later.getPresets());
        Timber.d("Size After: " + this.collection.size());
    }

    public List<Preset> getPresets() {
        return this.collection;
    }

    public Preset getPreset( Integer presetId ) {
        for( Preset preset : this.collection ) {
            // A linear scan. Presets with a null id are skipped, and a null presetId never
            // matches.
            if( preset.id != null && preset.id.equals( presetId ) ) {
                return preset;
            }
        }
        return null;
    }

    @Override
    public List<Preset> getCollection() {
        return getPresets();
    }

    @Override
    public String toString() {
        return "PresetCollection{" +
                "identifier='" + identifier + '\'' +
                ", collection=" + collection +
                '}';
    }
}
