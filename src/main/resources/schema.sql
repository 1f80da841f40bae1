-- Tables that only the MyBatis mappers read; the tables of the JPA entities are made by Hibernate.

-- Closed trades of the MT4 and MT5 logins, as the trade history mapper reads them.
CREATE TABLE IF NOT EXISTS trade_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT NOT NULL,
    custom_id BIGINT,
    platform VARCHAR(8) NOT NULL,
    volume DECIMAL(20, 2) NOT NULL DEFAULT 0,
    close_time DATETIME NOT NULL
);
