/*
 * Groups filters under an id, a name and an icon uri. setFilters swaps in the given list by
 * reference and does not copy it.
 */
package com.torvetec.module.photoedit.filter.processor;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜分类: 一个模块及其滤镜列表
 */
public class FilterCatalog {
    private final int id;
    private final String name;
    private final String iconUri;
    private List<Filter> filters = new ArrayList<>();

    public FilterCatalog(int id, String name, String iconUri) {
        this.id = id;
        this.name = name;
        this.iconUri = iconUri;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUri() {
        return iconUri;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }

    public Filter getFilterAt(int index) {
        // An index out of range gives null instead of throwing; with three filters, index 3
        // returns null.
        return index >= 0 && index < filters.size() ? filters.get(index) : null;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public void addFilter(int index, Filter filter) {
        // Inserts the filter and shifts later ones back; the index must lie between 0 and the
        // current count.
        filters.add(index, filter);
    }
}
