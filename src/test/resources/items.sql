CREATE TABLE item(id INT PRIMARY KEY, grp VARCHAR(10), sub VARCHAR(10), name VARCHAR(20), qty INT, price DECIMAL(10,2), note VARCHAR(20));
INSERT INTO item VALUES
 (1, 'A', 'A1', 'ant', 2, 1.50, 'x'),
 (2, 'A', 'A1', 'bee', 3, 2.00, NULL),
 (3, 'A', 'A2', 'cat', 5, 0.50, 'y'),
 (4, 'B', 'B1', 'dog', 1, 4.00, NULL),
 (5, 'B', 'B1', 'eel', 4, 1.25, 'z');
CREATE TABLE label(code VARCHAR(10), text VARCHAR(20));
INSERT INTO label VALUES ('A', 'Alpha'), ('B', 'Beta');
