/*
 * Spring Data repository over Ucoin reward rows. It has one write-locking read by id, plus
 * unlocked reads by custom id, status, their pair, or serial and Ucoin type.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityUcoinRewardTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityUcoinRewardRepository extends BaseRepository<CustomActivityUcoinRewardTable> {
    
    /**
     * Needs an active transaction; the row stays locked until that transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityUcoinRewardTable findFirstById(Long id);
    
    /**
     * Both values must match; no matches gives an empty list.
     */
    List<CustomActivityUcoinRewardTable> getByCustomIdAndStatus(Long customId, Integer status);
    
    List<CustomActivityUcoinRewardTable> getByStatus(Integer status);
    
    List<CustomActivityUcoinRewardTable> getByCustomId(Long id);
    
    /**
     * Returns null when nothing matches; several rows with the same serial and type make it throw.
     */
    CustomActivityUcoinRewardTable getBySerialAndUcoinType(String serial, Integer ucoinType);
}
