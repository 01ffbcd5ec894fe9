/*
 * Holds the units from one or more list fetches together with the identifier of the fetch. Callers
 * can append further pages, look up or replace a unit by id, and check whether a page is already
 * present. The list passed in is kept by reference, not copied, so appending or swapping also
 * changes the caller's list.
 */
package nl.welmemex.tcommtelematics.installer.api.unit;

import java.util.List;

import nl.welmemex.tcommtelematics.installer.lib.Collection;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import timber.log.Timber;

public class UnitCollection implements FetchResult, Collection {

    private String identifier;
    private List<Unit> collection;

    /**
     * units must be non-null and mutable before addUnitCollection or swapUnit is used.
     */
    public UnitCollection(List<Unit> units, String key) {
        Timber.d("UnitCollection construct creating first list");
        collection = units;
        setIdentifier(key);
    }

    @Override
    public String getIdentifier() {
        return this.identifier;
    }

    @Override
    public void setIdentifier(final String newIdentifier) {
        this.identifier = newIdentifier;
    }

    /**
     * Appends the other collection's units after the current ones without removing duplicates;
     * hasDuplicateEntries can tell beforehand whether the page is already here.
     */
    public void addUnitCollection(UnitCollection unitCollection) {
        Timber.d("Size Before: " + collection.size());
        Timber.d("Size Adding: " + unitCollection.getUnits().size());
        collection.addAll(unitCollection.getUnits());
        Timber.d("Size After: " + collection.size());
    }

    /**
     * Replaces the first unit whose id matches, ignoring case, and keeps its position; units with
     * a null id are skipped. Returns false and adds nothing when no id matches.
     */
    public Boolean swapUnit(Unit unit) {
        for (Unit existingUnit: collection) {
            if (existingUnit.id != null && existingUnit.id.equalsIgnoreCase(unit.id)) {
                collection.set(collection.indexOf(existingUnit), unit);
                return true;
            }
        }
        return false;
    }

    public List<Unit> getUnits() {
        return collection;
    }

    /**
     * Returns the first unit whose id equals the given id ignoring case, skipping units with a
     * null id, or null when none matches.
     */
    public Unit getUnit(String id) {
        for (Unit unit: collection) {
            if (unit.id != null && unit.id.equalsIgnoreCase(id)) {
                return unit;
            }
        }
        return null;
    }

    @Override
    public List<Unit> getCollection() {
        return getUnits();
    }

    @Override
    public String toString() {
        return "UnitCollection{" +
                "identifier='" + identifier + '\'' +
                ", collection=" + collection +
                '}';
    }

    /**
     * Checks only the first unit of the other collection, so the whole page counts as a duplicate
     * when that unit's id is already present here; an empty other collection is never a duplicate.
     */
    public boolean hasDuplicateEntries(UnitCollection unitCollection) {
        return (unitCollection.getUnits().size() > 0 && this.getUnit(unitCollection.getUnits().get(0).id) != null);
    }
}
