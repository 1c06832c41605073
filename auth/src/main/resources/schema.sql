CREATE TABLE IF NOT EXISTS token (
    token_id            INT AUTO_INCREMENT PRIMARY KEY,
    token_value         VARCHAR(64) NOT NULL UNIQUE,
    refresh_token_id    INT,
    refresh_token_value VARCHAR(64) NOT NULL UNIQUE,
    account             VARCHAR(64),
    client_ip           VARCHAR(255),
    login_type          INT,
    state               INT NOT NULL DEFAULT 0,
    create_time         DATETIME,
    refresh_time        DATETIME,
    expiration_time     DATETIME
);

CREATE TABLE IF NOT EXISTS sys_user (
    id       INT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64) NOT NULL UNIQUE,
    mobile   VARCHAR(20) UNIQUE,
    email    VARCHAR(128) UNIQUE,
    password CHAR(32) NOT NULL
);
