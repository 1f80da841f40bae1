/*
 * Derived-query repository for CustomActivityGiveTable rows, queried by id, customId, activityId,
 * login, activityStatus and revokeDate. Methods with the find prefix hold a pessimistic write lock
 * until the caller's transaction ends. Methods with the get prefix read the same rows unlocked.
 * Derived queries bind arguments by position, so a parameter's name does not decide which property
 * it matches.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityGiveRepository extends BaseRepository<CustomActivityGiveTable> {
    CustomActivityGiveTable getFirstByCustomId(Long customId);

    CustomActivityGiveTable getFirstByCustomIdAndLoginAndActivityStatus(Long customId, Long login, Integer activityStatus);

    /**
     * The first argument, named id, is matched against the activityId property.
     */
    CustomActivityGiveTable getFirstByActivityIdAndCustomIdAndLogin(Long id, Long customId, Long login);

    CustomActivityGiveTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveTable findFirstByActivityIdAndCustomIdAndLogin(Long activityId, Long customId, Long login);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveTable findFirstById(Long id);

    /**
     * The first argument, named activityId, binds by position to the id property, not to
     * activityId.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveTable findFirstByIdAndLogin(Long activityId, Long login);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveTable> findAllByIdIn(List<Long> ids);

    /**
     * Selects and locks every row whose revokeDate is on or before the given date, inclusive, and
     * whose activityStatus matches. Passing the current time picks every entry whose revoke date
     * has been reached.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveTable> findAllByRevokeDateLessThanEqualAndActivityStatus(Date revokeDate, Integer status);

    CustomActivityGiveTable getFirstByCustomIdAndActivityStatus(Long customId, Integer activityStatus);

    /**
     * Returns the rows whose login is any of the given values and whose activityStatus equals the
     * given one.
     */
    List<CustomActivityGiveTable> getAllByActivityStatusAndLoginIn(Integer activityStatus, List<Long> logins);
}
