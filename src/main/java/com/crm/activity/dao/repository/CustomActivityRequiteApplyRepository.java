/*
 * Spring Data repository for requite-apply rows, looked up by id or custom id. The find-prefixed
 * finders take pessimistic write locks, which are held until the caller's transaction ends. The
 * get-prefixed finders read without locking.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteApplyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityRequiteApplyRepository extends BaseRepository<CustomActivityRequiteApplyTable> {
    
    /**
     * This lock needs an active transaction, and a second transaction locking the same row waits
     * until the first commits or rolls back.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityRequiteApplyTable findFirstById(Long id);
    
    CustomActivityRequiteApplyTable getFirstByCustomId(Long id);
    
    CustomActivityRequiteApplyTable getFirstById(Long id);
    
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityRequiteApplyTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Returns null when no row matches both values; with no ordering, which match comes first is
     * unspecified.
     */
    CustomActivityRequiteApplyTable getFirstByCustomIdAndEndStatus(Long customId, Integer endStatus);
}
