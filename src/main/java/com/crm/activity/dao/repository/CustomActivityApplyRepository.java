/*
 * Spring Data repository of activity-apply rows, with every query derived from its method name.
 * The find* methods take a pessimistic write lock that lasts until the caller's transaction ends,
 * so they must run inside one. The exists* and getAll* methods read without a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityApplyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityApplyRepository extends BaseRepository<CustomActivityApplyTable> {

    /**
     * Returns the row locked, or null when no row has the id.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityApplyTable findFirstById(Long id);

    /**
     * Locks every matched row at once; ids that have no row are simply absent from the result.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityApplyTable> findAllByIdIn(List<Long> ids);

    /**
     * True when at least one row matches all five values exactly.
     */
    boolean existsByCustomIdAndLoginAndActivityIdAndStatusAndCompleteStatus(Long customId, Long login, Long activityId, Integer status, Integer completeStatus);

    /**
     * Status must be one of the listed values, and completeStatus must differ from the given one.
     */
    boolean existsByCustomIdAndLoginAndStatusInAndCompleteStatusNot(Long customId, Long login, List<Integer> status, Integer completeStatus);

    /**
     * Both lists filter: status must be in the first and completeStatus must not be in the second.
     * With no match the result is an empty list.
     */
    List<CustomActivityApplyTable> getAllByCustomIdAndLoginAndStatusInAndCompleteStatusNotIn(Long customId, Long login, List<Integer> status, List<Integer> completeStatus);

    List<CustomActivityApplyTable> getAllByCustomIdAndLoginInAndStatusIn(Long customId, List<Long> logins, List<Integer> status);

    /**
     * Same filters as the single-login query, but over a set of logins of one customer.
     */
    List<CustomActivityApplyTable> getAllByCustomIdAndLoginInAndStatusInAndCompleteStatusNotIn(Long customId, List<Long> logins, List<Integer> status, List<Integer> completeStatus);

    /**
     * Spans all customers, so only the logins bound the result.
     */
    List<CustomActivityApplyTable> getAllByLoginInAndStatusInAndCompleteStatusNotIn(List<Long> logins, List<Integer> status, List<Integer> completeStatus);
}
