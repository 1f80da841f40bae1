/*
 * Reads Dubai exhibition country config rows by valid flag, either all of them or the first one
 * for a country code.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.ActivityDubaiExhibitionCountryConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ActivityDubaiExhibitionCountryConfigRepository
        extends BaseRepository<ActivityDubaiExhibitionCountryConfigTable> {

    List<ActivityDubaiExhibitionCountryConfigTable> getAllByValid(Integer valid);

    /**
     * No ordering is given, so when several rows share a code and flag, which one comes first is
     * not fixed; none gives null.
     */
    ActivityDubaiExhibitionCountryConfigTable getFirstByCountryCodeAndValid(String countryCode, Integer valid);
}
