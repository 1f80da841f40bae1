/*
 * Derived-query repository for CustomActivityInterestRateLoginTable, looked up by id or customId.
 * Methods with the find prefix lock their rows, while those with the get prefix do not.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateLoginTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityInterestRateLoginRepository extends BaseRepository<CustomActivityInterestRateLoginTable> {
    CustomActivityInterestRateLoginTable getFirstByCustomId(Long customId);

    CustomActivityInterestRateLoginTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityInterestRateLoginTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityInterestRateLoginTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityInterestRateLoginTable> findAllByIdIn(List<Long> ids);

    /**
     * Overrides the inherited findAll only to add a pessimistic write lock. This call therefore
     * locks every row of the table until the transaction ends, and it must run inside one.
     */
    @Override
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityInterestRateLoginTable> findAll();
}
