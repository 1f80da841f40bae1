/*
 * Spring Data repository that reads a single finance rate row by type and currency pair.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.FinanceRateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface FinanceRateRepository extends BaseRepository<FinanceRateTable> {
    
    /**
     * Returns null when no row matches; duplicate rows for the three values make it throw.
     */
    FinanceRateTable getByTypeAndCurrencyAndTransformCurrency(Integer type, String currency, String transformCurrency);
}
