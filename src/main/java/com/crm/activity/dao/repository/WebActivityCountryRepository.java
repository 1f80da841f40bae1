/*
 * Spring Data repository over activity country rows. It has unlocked reads by id, email, or email
 * and country, and write-locking reads by id or id list within a transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityCountryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityCountryRepository extends BaseRepository<WebActivityCountryTable> {
    
    WebActivityCountryTable getFirstById(Long id);
    
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityCountryTable findFirstById(Long id);
    
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityCountryTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Narrows the email lookup to one country row.
     */
    WebActivityCountryTable findByEmailAndCountry(String email, String country);
    
    /**
     * Single result: if one email has rows for two countries, this throws, while
     * findByEmailAndCountry still resolves one row.
     */
    WebActivityCountryTable findByEmail(String email);
}
