/*
 * Gives access to Dubai exhibition rows through BaseRepository alone, declaring no query methods
 * of its own.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.ActivityDubaiExhibitionTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface ActivityDubaiExhibitionRepository extends BaseRepository<ActivityDubaiExhibitionTable> {

}
