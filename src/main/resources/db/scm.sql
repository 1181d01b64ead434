-- Tables of the "scm" database route that this module writes with SQL.
-- t_fmm_ecobomentry: the ECO BOM entries' pending quantity (ftranqty) and reference primary key
-- (frefprimarykey), by entry id (fentryid).
-- t_fmm_ecobommodifylog: a row per pending quantity run, naming the columns it wrote.
CREATE TABLE IF NOT EXISTS t_fmm_ecobomentry (
    fentryid BIGINT NOT NULL PRIMARY KEY,
    ftranqty DECIMAL(23, 10) DEFAULT 0 NOT NULL,
    frefprimarykey BIGINT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS t_fmm_ecobommodifylog (
    frunlogid BIGINT NOT NULL,
    fmodifiedfields VARCHAR(100) NOT NULL,
    fmodifytime TIMESTAMP NOT NULL
);
