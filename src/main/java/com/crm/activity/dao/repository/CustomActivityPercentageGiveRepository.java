/*
 * Spring Data repository of percentage-give rows. The get* methods read without a lock. The find*
 * methods take a pessimistic write lock until the caller's transaction ends, so they must be
 * called within one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityPercentageGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityPercentageGiveRepository extends BaseRepository<CustomActivityPercentageGiveTable> {

    /**
     * Unlocked read by id.
     */
    CustomActivityPercentageGiveTable getFirstById(Long id);

    /**
     * Unlocked read of a customer's first row.
     */
    CustomActivityPercentageGiveTable getFirstByCustomId(Long customId);

    /**
     * Locked form of the query above.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityPercentageGiveTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityPercentageGiveTable findFirstById(Long id);

    /**
     * Locks every row whose id is listed.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityPercentageGiveTable> findAllByIdIn(List<Long> ids);
}
