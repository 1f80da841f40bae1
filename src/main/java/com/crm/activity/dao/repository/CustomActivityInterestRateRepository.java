/*
 * Derived-query repository for CustomActivityInterestRateTable, looked up by id, customId or cId.
 * Each locked method with the find prefix has an unlocked get twin.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityInterestRateRepository extends BaseRepository<CustomActivityInterestRateTable> {
    CustomActivityInterestRateTable getFirstByCustomId(Long customId);

    CustomActivityInterestRateTable getFirstById(Long id);

    /**
     * Looks up by the cId property, which is a separate column from customId. findFirstByCId is
     * the locking form.
     */
    CustomActivityInterestRateTable getFirstByCId(Long cId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityInterestRateTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityInterestRateTable findFirstByCId(Long cId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityInterestRateTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityInterestRateTable> findAllByIdIn(List<Long> ids);

    /**
     * Redeclares findAll with a pessimistic write lock, so one call locks the whole table for the
     * rest of the transaction.
     */
    @Override
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityInterestRateTable> findAll();
}
