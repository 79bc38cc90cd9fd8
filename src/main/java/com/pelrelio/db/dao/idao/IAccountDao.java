package com.pelrelio.db.dao.idao;

import com.pelrelio.db.model.DbXmAccount;

import java.util.List;

/**
 * Account rows, found by account name or by user id.
 */
public interface IAccountDao {
    int deleteAccount(DbXmAccount account);
    int insertAccount(DbXmAccount account);
    DbXmAccount queryByName(String username);
    DbXmAccount queryByUserId(int userId);
    List<DbXmAccount> queryForAllAccount();
    int updateAccount(DbXmAccount account);
}
