/*
 * Reads WebActivityOcScheduledTable rows by id, with or without locks. It also finds the schedules
 * for a weekday, either by their last run date or where that date is unset.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityOcScheduledTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.sql.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcScheduledRepository extends BaseRepository<WebActivityOcScheduledTable> {

    WebActivityOcScheduledTable getFirstById(Long id);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityOcScheduledTable> findAllByIdIn(List<Long> ids);

    /**
     * Write lock on one row, held to transaction end.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityOcScheduledTable findFirstById(Long id);

    /**
     * Matches lastTime exactly against a java.sql.Date. For a non-null date, rows whose lastTime
     * is null do not match.
     */
    List<WebActivityOcScheduledTable> findAllByWeekdayAndLastTime(Integer weekday, Date lastTime);

    /**
     * Covers the weekday's rows whose lastTime is null, which the date-matching query above
     * misses.
     */
    List<WebActivityOcScheduledTable> findAllByWeekdayAndLastTimeIsNull(Integer weekday);
}
