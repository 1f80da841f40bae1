package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomWalletHistoryTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

/**
 * 钱包资金流水
 */
public interface CustomWalletHistoryRepository extends BaseRepository<CustomWalletHistoryTable> {

}
